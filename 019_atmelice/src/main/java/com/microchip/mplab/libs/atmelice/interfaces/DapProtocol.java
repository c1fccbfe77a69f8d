/*
 * Sends one raw DAP packet and returns the probe's reply bytes.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

public interface DapProtocol {
  byte[] sendPacket(byte[] packet);
}
