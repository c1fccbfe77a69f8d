/*
 * Raw byte transport to a USB tool over two separate channels, data and side. Each channel writes
 * a whole array and reads a requested number of bytes.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface RI4ToolCommUsbInterface {
	public void writeDataChannel(byte[] data) throws RI4ControllerException;
	public byte[] readDataChannel(int numBytes) throws RI4ControllerException;
	public void writeSideChannel(byte[] data) throws RI4ControllerException;
	public byte[] readSideChannel(int numBytes) throws RI4ControllerException;
}
