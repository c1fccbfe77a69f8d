/*
 * Builds the list of supply-voltage choices for a power option from the device named by a static
 * assembly. SetAssembly must be called before getSelections. Until it is called, and whenever
 * looking up the device or its voltage limits throws, getSelections returns null. Otherwise the
 * device's Vdd range is clamped to 3.0–5.5 V and listed in 0.125 V steps, with each step's text
 * used as its name and display strings.
 */
package com.microchip.mplab.mdbcore.PM3.opt;

import com.microchip.crownking.opt.EnumOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.List;

public class PowerSelections implements EnumOption.Selection.Provider
{

	public List<EnumOption.Selection> getSelections()
	{
		ArrayList<EnumOption.Selection> Selections = null;
		if (PwrAssembly != null)
		{
			try
			{

				xPIC pic = new xPIC(PwrAssembly.GetDeviceName());
				if (pic != null)
				{
					Selections = new ArrayList<EnumOption.Selection>();
					float MaxVoltage = pic.getVddMaxVoltage();
					float MinVoltage = pic.getVddMinVoltage();
					pic.getVddDefaultVoltage();
					if (MaxVoltage > 5.500F)
					{
						MaxVoltage = 5.500F;
					}
					if (MinVoltage < 3.000F)
					{
						MinVoltage = 3.000F;
					}

					// Example: a device range of 2.0 to 6.0 V clamps to 3.0 to 5.5 V, which gives
					// 21 entries from "3.0" to "5.5". Both ends are included because the test is
					// <=.
					for (float Temp = MinVoltage; Temp <= MaxVoltage; Temp += 0.125)
					{
						String Name = Float.toString(Temp);
						Selections.add(new EnumOption.Selection(Name, Name, Name, ""));
					}
				}

			}
			catch (Exception Ex)
			{
				Selections = null;
			}
		}
		return Selections;
	}

	public static void SetAssembly(Assembly assembly)
	{
		PwrAssembly = assembly;
	}

	/**
	 * Static, so all instances read the assembly most recently passed to SetAssembly.
	 */
	protected static Assembly PwrAssembly = null;
}
