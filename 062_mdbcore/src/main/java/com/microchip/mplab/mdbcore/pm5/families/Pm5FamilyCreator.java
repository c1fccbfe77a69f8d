package com.microchip.mplab.mdbcore.pm5.families;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.families.FamilyCreator;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4Family;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * Family creator of the pm5 and pa tools. The device is programmed by the service, so a device
 * that matches none of the RI4 families gets the generic RI4Family instead of null.
 */
public class Pm5FamilyCreator extends FamilyCreator {

    public Pm5FamilyCreator(xPIC xpic) {
        super(xpic);
    }

    @Override
    public RI4FamilyInterface GetFamily() throws RIExceptions {
        RI4FamilyInterface family = super.GetFamily();
        // Only a null family is replaced. An RIExceptions from the RI4 lookup still propagates.
        if (family == null) {
            // The generic family is made fresh on each call, so callers do not share one instance.
            family = new RI4Family();
        }
        return family;
    }
}
