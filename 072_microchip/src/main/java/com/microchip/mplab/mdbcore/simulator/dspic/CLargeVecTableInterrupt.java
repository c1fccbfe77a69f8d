/*
 * Builds an interrupt handler by passing the data store, VTOffset, AIVTBase and vector count
 * unchanged to CInterrupt.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CLargeVecTableInterrupt extends CInterrupt
{
    /*
     * Large Interrupt initializations
     */
        public CLargeVecTableInterrupt(SimulatorDataStore DS, long VTOffset, long AIVTBase, int numVectors)
     {
         super(DS,VTOffset,AIVTBase,numVectors);
     }

}
