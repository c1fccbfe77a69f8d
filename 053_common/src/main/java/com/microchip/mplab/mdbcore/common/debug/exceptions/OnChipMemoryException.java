/*
 * Checked exception for on-chip memory errors that carries only a message.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

public class OnChipMemoryException extends Exception {
    
  public OnChipMemoryException(final String message) {
      super(message);
  }
    
}
