package com.microchip.mplab.mdbcore.pm5.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.families.FamilyCreator;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.pm5.families.Pm5FamilyCreator;

/**
 * Runtime properties of the pm5 tool (base of the pa tool's properties): the RI4 properties,
 * with families taken from the same creator the pm5 tool uses.
 */
public class Pm5RuntimeProperties extends RI4ToolRuntimeProperties
{
    public Pm5RuntimeProperties()
    {
        super();
    }

    @Override
    protected FamilyCreator getFamilyCreator(xPIC pic)
    {
        // A new creator for each call. Through it, a device with no RI4 family still gets the
        // generic one.
        return new Pm5FamilyCreator(pic);
    }
}
