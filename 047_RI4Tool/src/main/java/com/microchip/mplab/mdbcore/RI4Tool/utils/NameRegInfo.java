/*
 * Pairs a name with a size; the constructor overwrites both defaults.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

public class NameRegInfo
{
	public NameRegInfo(String Name, int Size)
		{
		name = Name;
		size = Size;
		}
	public String name = "";
	public int size = 4;
}
