/*
 * Runtime properties for the ICD4 tool, which inherit all their behaviour from the RI4 tool's
 * runtime properties and override only setAssembly, delegating it to the superclass first.
 */
package com.microchip.mplab.mdbcore.ICD4Tool.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICD4ToolRuntimeProperties extends RI4ToolRuntimeProperties
{
    public ICD4ToolRuntimeProperties()
    {
        super();
    }

    @Override
    public void setAssembly(Assembly assembly)
    {
        super.setAssembly(assembly);
        xPIC device = getPic();
        if (device == null)
        {
            return;
        }
    }
    
}
