package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;

/**
 * Object that interfaces to SFRs and NMMRs.
 * NMMRs or non-memory mapped special function registers require non-standard access.
 * The SFR.read, SFR.write, and other access methods handle NMMRs transparently.
*/
public interface SFR extends Register {
    /**
     * Binds this object to its descriptor and backing memory; call this before any access.
     */
    public void init(SimulatorDataStore.SFRDesc desc, Memory mem, SimulatorDataStore dataStore);
    public void deInit();
    public void mclrReset();
    public void porReset();

    public long read();
    /**
     * Same read, but also sends an SFR_READ event to read observers.
     */
    public long readWithNotify();

    public void write(long in);
    /**
     * Writes without notifying observers; the write mask still applies.
     */
    public void writeWithoutNotify(long in);

    /**
     * Privileged writes bypass the write-protection mask.
     */
    public void privilegedWrite(long in);
    public void privilegedWriteWithoutNotify(long in);

    public long getFieldValue(String fieldName);

    public void setFieldValue(String fieldName, long value);

    /**
     * Write a field of the SFR bypassing the write protection mask.
     * @param fieldName Name of the field to write
     * @param value Value to write
     */
    public void privilegedSetFieldValue(String fieldName, long value);

    public long getWriteAndMask();
    public long getAccessMask();

    /**
     * Set the mask for bits writable.
     * Bits set as zero in this mask will be ignored when writing to the actual
     * underlying register through the SFR object. This is the NMMR writable bit mask.
     *
     * @param mask The new mask for the register.
     *
     */
    public void setWriteAndMask(long mask);

    /**
     * Set the access mask for the register.
     * Bits set as zero in this mask will cause NMMR access systems to
     * detect an access to an unimplemented bit of the NMMR.  This
     * also then handles bits that need to be 0 or 1 when written, etc.
     *
     * @param mask The new mask for the register.
     */
    public void setAccessMask(long mask);

    /**
     * Set a bit of the register.
     *
     * @param bit The bit (0-31) to be set
     */
    public void setBit(long bit);

    /**
     * Set a bit of the register, bypassing the write protection mask.
     *
     * @param bit The bit (0-31) to be set
     */
    public void privilegedSetBit(long bit);

     /**
      * Returns the bit as 0 or 1.
      */
     public int getBit(long bit);

    /**
     * Clear a bit of the register.
     *
     * @param bit The bit (0-31) to be cleared
     */
    public void clearBit(long bit);

    /**
     * Clear a bit of the register, bypassing the write protection mask.
     *
     * @param bit The bit (0-31) to be cleared
     */
    public void privilegedClearBit(long bit);

    /**
     * Invert a bit of the register.
     *
     * @param bit The bit (0-31) to be inverted
     */
    public void invertBit(long bit);

    /**
     * Invert a bit of the register, bypassing the mask.
     *
     * @param bit The bit (0-31) to be inverted
     */
    public void privilegedInvertBit(long bit);

    public boolean isBitSet(long bit);

    public long getAddress();
    public String getName();
    public SimulatorDataStore.SFRDesc getDesc();
    public boolean hasField(String fieldName);

    public void addObserver(SFRObserver observer);
    public void removeObserver(SFRObserver observer);
    /**
     * The two-argument form limits the observer to reads, writes or both.
     */
    public void addObserver(SFRObserver observer, SFRObserver.SFRObserverType type);
    public void removeObserver(SFRObserver observer, SFRObserver.SFRObserverType type);

    public void addInterceptor(SFRInterceptor interceptor);
    public void removeInterceptor(SFRInterceptor interceptor);

    public interface SFRObserver {

        static enum SFREvent{SFR_CHANGED, SFR_READ};
        public static enum SFREventSource{INTERNAL, EXTERNAL};
        public static enum SFRObserverType{READ, WRITE, BOTH};
        public void update(SFR sfr, SFREvent event, SFREventSource source);
    }

  /**
     * An interface to allow intercepting writes.
     * Returning true indicates to go ahead with the normal action, false says stop.
     */
    public interface SFRInterceptor {
        /**
         * Return false to stop the normal write.
         */
        public boolean write(long value);
        public boolean writeWithoutNotify(long value);
    }
}
