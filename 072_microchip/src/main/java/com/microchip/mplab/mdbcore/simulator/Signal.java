package com.microchip.mplab.mdbcore.simulator;

/**
 *
 * Abstraction of a signal
 */
public interface Signal {
    /**
     *
     * @return the signal voltage.
     */
    double getAnalogValue();
    /**
     *
     * @return the name of the signal
     */
    String getName();

    /**
     * The number for this signal in the ppsPin group.  Can be 0
     */
    int getPPSVal();
    /**
     *
     * @return the pps group for this signal
     *
     */
    int getPPSGroup();

    /**
     *
     * @return PinState the current state of the signal
     */
    Pin.PinState get();

    /**
     * this method sets the digital state for the signal
     * @param newVal
     */
    void set(Pin.PinState newVal);

    /**
     * set the value of the analog signal
     * @param newVal
     */
    void setAnalogValue(double newVal);

    /**
     *
     * @param newIOstate
     */
    void setIOState(Pin.IOState newIOstate);

    /**
     *
     * @return IOState for the signal
     *
     */
    Pin.IOState getIOState();

    /**
     *
     * @return Direction
     */
    Pin.IOState getDirection();

    /**
     * return true if the iostate has been set
     * @return boolean
     */
    boolean getIOStateSet();
}
