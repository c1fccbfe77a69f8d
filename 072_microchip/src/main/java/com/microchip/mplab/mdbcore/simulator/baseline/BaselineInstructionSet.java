/*
 * Maps instruction names to executor objects in a HashMap. The map exists only after init, so init
 * must run first. A second init drops all entries, and adding an existing name replaces its
 * executor.
 */
package com.microchip.mplab.mdbcore.simulator.baseline;

import java.util.HashMap;
import java.util.Map;

public class BaselineInstructionSet {

   Map<String, BaselineInstruction> instructions;

   public void init() {
      instructions = new HashMap<String, BaselineInstruction>();
   }

   public void addInstruction( String name, BaselineInstruction instruction ) {
      instructions.put( name, instruction );
   }

   public BaselineInstruction getInstruction( String name ) {
      return instructions.get( name );
   }

   public void clear() {
      instructions.clear();
   }

}
