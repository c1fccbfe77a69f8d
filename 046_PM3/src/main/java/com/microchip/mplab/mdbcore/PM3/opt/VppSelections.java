package com.microchip.mplab.mdbcore.PM3.opt;

import com.microchip.crownking.opt.EnumOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists selectable programming (Vpp) voltages, from the device's minimum to its maximum Vpp in
 * steps of 0.125 V, for the device of the assembly set through SetAssembly.
 */
public class VppSelections implements EnumOption.Selection.Provider
{

	public List<EnumOption.Selection> getSelections()
	{
		// Returns null when no assembly is set or when reading the device throws.
		ArrayList<EnumOption.Selection> Selections = null;
		if (VppAssembly != null)
		{
			try
			{
				xPIC pic = new xPIC(VppAssembly.GetDeviceName());
				Selections = new ArrayList<EnumOption.Selection>();
				float MaxVoltage = pic.getVppMaxVoltage();
				float MinVoltage = pic.getVppMinVoltage();
				// 0.125 is exact in binary, so starting from a MinVoltage on the 0.125 grid the
				// sum does not drift. For example, 9.0 to 13.5 gives 37 entries.
				for (float Temp = MinVoltage; Temp <= MaxVoltage; Temp += 0.125)
				{
					String Name = Float.toString(Temp);
					Selections.add(new EnumOption.Selection(Name, Name, Name, ""));
				}
			}
			catch (Exception Ex)
			{
				// A failure partway through drops the entries already built.
				Selections = null;
			}
		}
		return Selections;
	}

	public static void SetAssembly(Assembly assembly)
	{
		VppAssembly = assembly;
	}

	/**
	 * Static, so every instance shares the last assembly set.
	 */
	protected static Assembly VppAssembly = null;
}
