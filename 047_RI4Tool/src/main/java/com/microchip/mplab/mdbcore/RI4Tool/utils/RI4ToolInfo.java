/*
 * Holds a tool's serial number, empty by default, and MAC address bytes, null until set; setters
 * store the given values directly.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

public class RI4ToolInfo
{
	public RI4ToolInfo()
	{
	}
	String SerialNumber = "";
	byte[] MacAddress = null;

	public String getSerialNumber()
	{
		return SerialNumber;
	}

	public void setSerialNumber(String SerialNumber)
	{
		this.SerialNumber = SerialNumber;
	}

	public byte[] getMacAddress()
	{
		return MacAddress;
	}

	public void setMacAddress(byte[] MacAddress)
	{
		this.MacAddress = MacAddress;
	}
}
