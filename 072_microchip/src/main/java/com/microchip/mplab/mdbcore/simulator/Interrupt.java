package com.microchip.mplab.mdbcore.simulator;

/**
 * Base of a core's interrupt logic: the executive checks pending exceptions and vectors to them.
 */
public abstract class Interrupt {

    /**
     * Runs the interrupt executive once.
     */
    public abstract void IntExecutive();
}
