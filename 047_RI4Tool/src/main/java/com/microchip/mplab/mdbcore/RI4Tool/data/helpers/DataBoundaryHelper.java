/*
 * Picks a device's programming boundary by falling through several sources: the addressable
 * programming latches if present, else the family's per-device value. If that is not positive, it
 * tries the plain latch count, then the hex "atdf:pagesize" of the first code region. Any
 * exception while reading the page size counts as 0, and a final non-positive value throws with
 * the caller's message.
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.Optional;


public class DataBoundaryHelper {

    protected RI4FamilyInterface family;

    public DataBoundaryHelper(RI4FamilyInterface f) {
        family = f;
    }

    public int determinePgmMemBoundary(xPIC pic, xMemoryPartition xm, String ErrMessage) throws RIExceptions {
        int retVal = 0;

        Optional<Long> latches = pic.getProgramming().getAddessablePgmLatches();
        if (latches.isPresent()) {
            // Narrowed from long to int with intValue.
            retVal = latches.get().intValue();
        } else {
            retVal = family.GetProgramBoundary(pic.getName());
        }

        if (retVal <=0) {
             retVal = (int)pic.getProgramming().getPgmLatches();
             if ( retVal <= 0 ) {
                try {
                    String pageSize = xm.getCodeRegions().get(0).getAttributes().getNamedItem("atdf:pagesize").getNodeValue();
                    retVal = Integer.parseInt(pageSize.replace("0x", ""), 16);
                } catch (Exception ex) {
                    retVal = 0;
                }
                if (retVal <= 0) throw new RIExceptions(ErrMessage, RIExceptions.Type.MAJOR);

            }
        }

        return retVal;
    }
}
