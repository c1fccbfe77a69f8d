/*
 * Registers and unregisters Mk3 event listeners, returning a value of the listener's own type.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListener;

public interface EventDispatcher {
  <T extends Mk3EventListener> T addListener(T listener);

  <T extends Mk3EventListener> T removeListener(T listener);
}
