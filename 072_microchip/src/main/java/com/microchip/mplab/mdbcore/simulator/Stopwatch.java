/*
 * Holds a count that starts at zero, rises by one on each increment and returns to zero on reset.
 */
package com.microchip.mplab.mdbcore.simulator;

public class Stopwatch {
        
   private long stopwatch = 0;

   public void reset() {
       stopwatch = 0;
   }

   public void increment() {
       ++stopwatch;
   }

   public long getValue() {
       return stopwatch;
   }


}
