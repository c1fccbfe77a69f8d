/*
 * Operations of the simulated PIC16 return stack; init must precede push, pop and reset.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public interface PIC16Stack {
    void init(SimulatorDataStore dataStore);
    void push(long address);
    long pop();
    void reset();
}
