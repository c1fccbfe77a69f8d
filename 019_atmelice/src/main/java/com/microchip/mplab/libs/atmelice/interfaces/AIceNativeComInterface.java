/*
 * Describes a native USB transport that moves byte packets of a set size and reports its USB
 * product id.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.util.observers.Observer;

import java.util.List;

public interface AIceNativeComInterface extends AIceNativeComInterfacePid {

  int GetPacketSize();

  int Send(byte[] buffer, int size);

  int Receive(byte[] buffer, int size);

  enum Type {HID, DFU, J3}

  ;

  default boolean is(Type type) {
    // By default only HID matches, so DFU or J3 transports must override this.
    return type == Type.HID;
  }

  default void setupAlternatePNPNotificationsWithoutSerialNumber(Observer obs, List<String> PID) {
  }

}
