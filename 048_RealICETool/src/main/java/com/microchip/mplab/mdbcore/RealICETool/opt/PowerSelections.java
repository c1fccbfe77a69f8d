/*
 * Supplies the selectable supply voltages for the device of the assembly stored by SetAssembly, as
 * 0.125 V steps from the device's VDD minimum to its maximum. It returns null when no assembly or
 * device is set or when any exception occurs.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.opt.EnumOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.List;

public class PowerSelections implements EnumOption.Selection.Provider {

	@Override
	public List<EnumOption.Selection> getSelections() {
		ArrayList<EnumOption.Selection> Selections = null;

		if (null != PwrAssembly) {
			try{
				xPIC pic = PwrAssembly.GetDevice();
				if (null != pic) {
					Selections = new ArrayList<EnumOption.Selection>();
					float MaxVoltage = pic.getVddMaxVoltage();
					float MinVoltage = pic.getVddMinVoltage();
					pic.getVddDefaultVoltage();

					// Because PwrAssembly is non-null here, the range is clamped to 3.0 to 5.5 V
					// only when the tool name contains "ICD3".
					if ((PwrAssembly != null) && PwrAssembly.GetToolName().contains("ICD3") || (PwrAssembly == null)) {
						if (MaxVoltage > (float) (5.5))
							MaxVoltage = (float) 5.5;
						if (MinVoltage < (float) (3.0))
							MinVoltage = (float) 3.0;
                                                
					}
                                        
					// Start at the minimum voltage rounded down to a 0.125 V step,
					// then step up until it reaches the minimum.
					float Temp = MinVoltage;
					// Example: a minimum of 3.3 gives 3300 / 125 = 26.4, truncated to 26, so 3.25,
					// then one step up to 3.375; with a maximum of 3.6 the names are 3.375 and
					// 3.5.
					int Tempint = (int)((Temp * (float)1000) / (float)125);
					Temp = (Tempint * (float)125) / (float)1000;
					while (Temp < MinVoltage)
					{
						Temp += 0.125;
					}
					while (Temp <= MaxVoltage)
					{
						String Name = Float.toString(Temp);
						String Description = Name;
						Selections.add(new EnumOption.Selection(Name, Description, Name, ""));
						Temp += 0.125;
					}
				}
			} catch (Exception Ex) {
				Selections = null;
			}
		}

		return Selections;
	}

	public static void SetAssembly(Assembly assembly) {
		PwrAssembly = assembly;
	}
	protected static Assembly PwrAssembly = null;
}
