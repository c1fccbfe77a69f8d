/*
 * Drives USB firmware upgrade transfers in device-defined block sizes, with status, abort and
 * clear calls.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

public interface DFU {
  DFUStatus status();

  void abort();

  int blockSize();

  void clearStatus();

  void download(byte[] encoded);

  byte[] upload(int size);

  int getUSBPID();
}
