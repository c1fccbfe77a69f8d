/*
 * Passes raw command bytes to the tool firmware and returns its raw reply.
 */
package com.microchip.mplab.libs.RI4ToolsController.pm5;

public interface FirmwareCommunications {
    public byte[] sendCommandReceiveResponse(byte[] command);
}
