/*
 * Holds one mutable boolean, false unless given, that a callee can set and its caller then read.
 */
package com.microchip.mplab.mdbcore.skde;

public class BooleanWrap {
   private boolean b;

   public BooleanWrap(boolean b) {
      this.b = b;
   }

   public BooleanWrap() {
      this.b = false;
   }

   public boolean get() {
      return b;
   }

   public void set(boolean b) {
      this.b = b;
   }
   
}
