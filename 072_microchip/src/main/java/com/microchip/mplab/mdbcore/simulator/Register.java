/*
 * Basic register contract: read and write a value, and report its address and name.
 */
package com.microchip.mplab.mdbcore.simulator;

public interface Register {

    public long read();
    public void write(long in);

    public long getAddress();
    public String getName();

}
