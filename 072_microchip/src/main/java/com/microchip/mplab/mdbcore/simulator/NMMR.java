package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;

/**
 * A non-memory-mapped register that notifies observers of reads and writes through NMMRObserver.
 */
public interface NMMR extends Register
{
    public static interface NMMRObserver
    {
        public static enum NMMREvent
        {
            NMMR_CHANGED,
            NMMR_READ
        }
        
        public static enum NMMREventSource
        {
            INTERNAL,
            EXTERNAL
        }
        
        public static enum NMMRObserverType
        {
            /**
             * READ gets only NMMR_READ events, WRITE only changes, BOTH gets everything; an
             * observer must be removed with the same type it was added with.
             */
            READ,
            WRITE,
            BOTH
        }
        
        /**
         * Notifies the observer of an event on the NMMR it observes.
         * 
         * @see NMMR
         * 
         * @param nmmr              The NMMR notifying the observer
         * @param nmmrEvent         The NMMREvent that fired
         * @param nmmrEventSource   Source of the event is external or internal
         */
        void update(
                NMMR nmmr,
                NMMREvent nmmrEvent,
                NMMREventSource nmmrEventSource
                );
    }
    
    /**
     * This method returns the Name of the Register
     * 
     * @see NMMR
     * 
     * @return The Name of the Register
     */
    @Override
    String getName();
    
    /**
     * This method returns the Address of the Register
     * 
     * @see NMMR
     * 
     * @return The Address of the Register
     */
    @Override
    long getAddress();
    
    /**
     * Binds the register to its description and backing memory; call before use, and call deInit()
     * to release.
     */
    void init(SimulatorDataStore.SFRDesc sfrDesc, Memory memory, SimulatorDataStore dataStore);
    
    SimulatorDataStore.SFRDesc getDesc();
    
    void deInit();
    
    void mclrReset();
    
    void porReset();
    
    /**
     * This method adds a NMMRObserver to recieve notification of changes to
     * the state of the NMMR.
     * 
     * @see NMMR
     * @see NMMRObserver
     * 
     * @param observer      The NMMRObserver to receive events
     */
    void addObserver(NMMRObserver observer);
    
    /**
     * This method adds a NMMRObserver to recieve notification of changes to
     * the state of the NMMR. This allows the use of the NMMRObserverType to
     * specify the type of event the Observer should be notified of.
     * 
     * @see NMMR
     * @see NMMRObserver
     * 
     * @param observer                  The NMMRObserver to receive events
     * @param nmmrObserverType          The NMMRObserverType of filtering to
     *                                  use
     */
    void addObserver(NMMRObserver observer, NMMRObserver.NMMRObserverType nmmrObserverType);
    
    /**
     * This method removes a NMMRObserver from a NMMR
     * 
     * @see NMMR
     * @see NMMRObserver
     * 
     * @param observer                  The NMMRObserver to remove
     * @param nmmrObserverType          The NMMRObserverType the observer it
     *                                  registered with
     */
    void removeObserver(NMMRObserver observer, NMMRObserver.NMMRObserverType nmmrObserverType);
    
    /**
     * This method returns the unsigned Long value of the NMMR.
     * 
     * @return  The unsigned Long value of the NMMR.
     */
    @Override
    long read();
    
    /**
     * This method returns the unsigned Long value of the NMMR, and fires a
     * NMMREvent.NMMR_READ event for observers of the Register.
     * 
     * @return  The unsigned Long value of the NMMR.
     */
    long readWithNotify();

    /**
     * Write the provided value into the NMMR.
     * 
     * @param value             The value to write into the NMMR.
     */
    @Override
    void write(long value);
    
    /**
     * The privileged variants are kept apart from the plain ones so that an implementation may let
     * them bypass restrictions that apply to ordinary writes.
     */
    void privilegedWrite(long value);
    
    void privilegedWriteWithoutNotify(long value);
    
    /**
     * Write the provided value into the NMMR without notifying any of its
     * observers of the change.
     * 
     * @param value             The value to write into the NMMR.
     */
    void writeWithoutNotify(long value);
    
    /**
     * Bitwise OR the provided value with the NMMR.
     * 
     * @param value             The value to require a bitwise OR
     *                          with the NMMR.
     */
    void setBit(long value);
    
    void privilegedSetBit(long value);
    
    /**
     * Bitwise AND the provided value with the NMMR.
     * 
     * @param value             The value to require a bitwise AND
     *                          with the NMMR.
     */
    void clearBit(long value);
    
    void privilegedClearBit(long value);

    /**
     * Bitwise XOR the provided value with the NMMR.
     * 
     * @param value             The value to require a bitwise XOR
     *                          with the NMMR.
     */
    void invertBit(long value);
    
    void privilegedInvertBit(long value);
    
    /**
     * Is the bit of the NMMR represented by the provided value set.
     * 
     * @param value             The value of the bit to check.
     */
    boolean isBitSet(long value);
    
    /**
     * Get the value of the named bit field in the NMMR.
     * 
     * @param name              The name of the field to query.
     */
    long getFieldValue(String name);

    /**
     * Set the value of the named bit field in the NMMR.
     * 
     * @param bitfieldname      The name of the field to set.
     * @param fieldvalue        The value to set the field to.
     */
    void setFieldValue(String bitfieldname, long fieldvalue);

    void privilegedSetFieldValue(String bitfieldname, long fieldvalue);
}
