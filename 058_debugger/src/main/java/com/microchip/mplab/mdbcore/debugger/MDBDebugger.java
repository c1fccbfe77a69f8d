/*
 * Extends Debugger with one extra run-control call, Suspend.
 */
package com.microchip.mplab.mdbcore.debugger;

public interface MDBDebugger extends Debugger {
  // Run control methods *******************************************************
  void Suspend();
}
