/*
 * Adds nothing to ED, so it decodes and executes exactly the same way.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EDAC extends ED {

   public EDAC( SimulatorDataStore DS ) {
      super( DS );
   }
}
