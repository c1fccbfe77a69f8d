package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.crownking.opt.EnumOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the target supply voltages the tool can give, in 0.125 V steps between the device's VDD
 * bounds, for the assembly set by SetAssembly.
 */
public class RI4PowerSelections implements EnumOption.Selection.Provider {

    @Override
    public List<EnumOption.Selection> getSelections() {
        ArrayList<EnumOption.Selection> Selections = null;

        if (null != PwrAssembly) {
            try {
                xPIC pic = PwrAssembly.GetDevice();
                if (null != pic) {
                    Selections = new ArrayList<EnumOption.Selection>();
                    float MaxVoltage = pic.getVddMaxVoltage();
                    float MinVoltage = pic.getVddMinVoltage();

                    // Start at the minimum rounded down to a 0.125 V step, then step up to it.
                    int Tempint = (int) ((MinVoltage * (float) 1000) / (float) 125);
                    float Temp = (Tempint * (float) 125) / (float) 1000;
                    // Example: a minimum of 1.8 V rounds down to 1.75 V, is raised to 1.875 V, and
                    // that is the first value listed. A minimum already on a step is listed as it
                    // is.
                    while (Temp < MinVoltage) {
                        Temp += 0.125;
                    }
                    // Multiples of 0.125 are exact in float, so the running sum does not drift and
                    // a maximum on a step is included. A maximum below the minimum gives an empty
                    // list, not null.
                    while (Temp <= MaxVoltage) {
                        // The name, label and value are all the float's text, e.g. "1.875" or
                        // "3.0".
                        String Name = Float.toString(Temp);
                        Selections.add(new EnumOption.Selection(Name, Name, Name, ""));
                        Temp += 0.125;
                    }
                }
            } catch (Exception Ex) {
                // Any failure returns null rather than a partial list.
                Selections = null;
            }
        }

        // Null when no assembly is set or no device is found.
        return Selections;
    }

    /**
     * Static: every instance lists voltages for the assembly set last.
     */
    public static void SetAssembly(Assembly assembly) {
        PwrAssembly = assembly;
    }

    protected static Assembly PwrAssembly = null;
}
