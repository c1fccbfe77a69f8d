package com.microchip.mplab.mdbcore.simulator;

/**
 *
 * Interface for all pin-like objects within the program.
 */
public interface Pin {

    enum IOState { INPUT, OUTPUT }
    enum PinState { HIGH, LOW }
    enum ADState { ANALOG, DIGITAL }
    /**
     * Unlike IOState, which is a current direction, IOType includes BIDIR.
     */
    enum IOType { INPUT, OUTPUT, BIDIR}

    void addObserver(PinObserver observer);

    /**
     * Ownership is keyed by an owner name. PinDefault passes it to the physical pin and returns
     * that pin's result.
     */
    boolean acquireOwnership(String owner);

    void releaseOwnership(String owner);

    /**
     *
     * @return the enumerated state of the pin (HIGH, LOW)
     */
    PinState get();

    /**
     *
     * @return the analog value of the pin
     */
    double getAnalogValue();

    /**
     *
     * @return the AD state of the pin (i.e. DIGITAL or ANALOG)
     */
    ADState getADState();

    /**
     *
     * @return the IO state of the pin (i.e. INPUT or OUTPUT)
     */
    IOState getIOState();

    boolean isNamed(String name);

    /**
     *
     * @return true if the pin has an owner
     */
    boolean isOwned();

    void removeObserver(PinObserver observer);

    /**
     * Sets the state of the pin.
     * @param pinState
     */
    void set(PinState pinState);

    /**
     * Sets the state of the pin.
     * @param ownerPin
     * @param value
     */
    @Deprecated
    void set(String ownerPin, PinState value);

    /**
     * Sets the analog value of the pin.
     * @param value
     */
    void setAnalogValue(double value);

    /**
     * Sets the analog value of the pin from a given source pin.
     * @param ownerPin
     * @param value
     */
    @Deprecated
    void setAnalogValue(String ownerPin, double value);

    /**
     * Sets the AD state of the pin (i.e. DIGITAL or ANALOG)
     * @param state AD State to change the pin to
     */
    void setADState(ADState state);

    /**
     * Sets the IO State of the pin (i.e. INPUT or OUTPUT)
     * @param state IO State to change the pin to
     */
    void setIOState(IOState state);

    /**
     * Generates a string describing the pin.
     */
    String toString();

    /**
     * After this, PinDefault drops its references, and further calls on the pin throw
     * NullPointerException.
     */
    public void deInit();


    //**************************************************************************

    /**
     * Interface used by observers of pin changes
     */
    interface PinObserver {

        /**
         * PinDefault relays every event from its physical pin unchanged to its own observers, with
         * itself as the generator.
         */
        public enum PinEvent { PIN_CHANGED, ANALOG_STATE_CHANGED, IO_STATE_CHANGED, OWNER_CHANGE,
            PIN_MAPPING_CHANGED }

        /**
         * Called when changes to a pin occur.
         * @param generator Pin generating the change
         * @param event Event occurring on the pin
         */
        void update(Pin generator, PinEvent event);
    }

    /**
     * Return true if this is a virtual pin.
     */
    boolean getIsVirtual();

    /**
     * Sets the external state of the pin bypassing the controlling set() method.  This is for changing
     * a pin's state from an external entity.
     *
     * @param newState
     */
    void externalSet(PinState newState);

    /**
     * Analog counterpart of externalSet. It bypasses setAnalogValue and its owner check.
     */
    void externalSetAnalogValue(double newVal);
}
