/*
 * Changes RIDaytonaFamily behavior for one device family. Three overrides return fixed answers.
 * AdjustCfgFieldForVerify builds a map from configuration address to mask and value for fields
 * named DEBUG or JTAGEN.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.RealICETool.utils.MaskAndValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RIPIC32MMFamily extends RIDaytonaFamily {

    @Override
    public boolean SetPCToStepOverNOOPSWBP(String DeviceName)
    {
        return true;
    }
    
    @Override
    public boolean VerifyCFGsOnPCAfterProgram()
    {
        return true;
    }

    /**
     * Outside production mode, each DEBUG or JTAGEN field ORs its mask into its address's entry,
     * with value 0x6 on a JTAG board or 0 otherwise, and fields sharing an address merge. Example:
     * DEBUG with mask 0x3 and JTAGEN with mask 0x4 at one address on a JTAG board give mask 0x7
     * and value 0x6.
     */
    @Override
    public Map<Long, MaskAndValue> AdjustCfgFieldForVerify(Collection<BitInfoAndName> BIs, boolean ProductionMode, boolean UsingJTAGBoard) {
        HashMap<Long, MaskAndValue> HM = new HashMap<Long, MaskAndValue>();
        MaskAndValue MandV;
        if (!ProductionMode) {
            for (BitInfoAndName BI : BIs) {
                if (!ProductionMode)
                {
                    if (BI.Name.equals("DEBUG") || BI.Name.equals("JTAGEN")) {
                        if ((MandV = HM.remove(BI.Info.Address)) != null) {
                            if (UsingJTAGBoard)
                                MandV.Value |= 0x6;
                            else
                                MandV.Value |=0;
                            MandV.Mask |= BI.Info.Mask;
                            HM.put(BI.Info.Address, MandV);
                        }
                        else
                        {
                            if (UsingJTAGBoard)
                                HM.put(BI.Info.Address, new MaskAndValue(BI.Info.Mask, 0x6));
                            else
                                HM.put(BI.Info.Address, new MaskAndValue(BI.Info.Mask, 0));
                        }
                    }
                }
                else if (BI.Name.equals("DEBUG")) {
                    long Value = (~BI.Info.SetVal) & BI.Info.Mask;
                    if ((MandV = HM.remove(BI.Info.Address)) != null) {
                        MandV.Value |= Value;
                        HM.put(BI.Info.Address, MandV);
                    }
                    else
                        HM.put(BI.Info.Address, new MaskAndValue(BI.Info.Mask, BI.Info.SetVal));
                }
            }
        }
        // Production mode, or a list without those names, leaves the map empty, and that case
        // returns null rather than an empty map, so callers must check for null.
        if (HM.isEmpty())
            return null;
        return HM;
    }
    
    @Override
    public boolean ProgramAllDebugBits()
    {
        return false;
    }
}
